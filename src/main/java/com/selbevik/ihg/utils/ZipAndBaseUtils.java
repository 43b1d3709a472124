/*
 * Converts strings to Base64 text with the Base64.GZIP option and back, and extracts zip archives
 * to disk. Unzip streams entries through ZipInputStream, skipping any entry that fails and never
 * throwing. unzip walks the entries of a ZipFile and stops at the first failure with an
 * IOException. Both methods build each entry's target path and check it with isInsideDir before
 * writing.
 */
package com.selbevik.ihg.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 解压文件和Base64转换工具类
 *
 */
public class ZipAndBaseUtils{
	private static final String TAG = "ZipAndBaseUtils";

	/**
	 * 压缩字符串并转为Base64字符串
	 * @param stringUrl
	 * @param charsetName
	 * @return
	 */
	public static String compressAndEncodeBase64(String stringUrl , String charsetName)  {
		Log.i(TAG, "???\ufffd????\ufffd?" + stringUrl);
				// getBytes() uses the platform default charset; charsetName is only handed on to
				// Base64.encodeBytes.
				String compressEncode = Base64.encodeBytes(stringUrl.getBytes(), Base64.GZIP, charsetName);
				Log.i(TAG, "???\ufffd????\ufffd?" + compressEncode);
				return compressEncode;
	}

	/**
	 * 解码Base64字符串并解压，失败时返回 "error"
	 * @param stringUrl
	 * @param charsetName
	 * @return
	 */
	public static String decompressAndDecodeBase64(String stringUrl , String charsetName)  {
		Log.i(TAG, "\u89e3\ufffd?????\ufffd?" + stringUrl);
		byte[] rawByte = Base64.decode(stringUrl, Base64.GZIP, charsetName);
		String decompressDecode = "error";
		if(rawByte != null){
			// The decoded bytes become a String in the platform default charset, not in
			// charsetName.
			decompressDecode = new String(rawByte);
		}
		Log.i(TAG, "\u89e3\ufffd?????\ufffd?" + decompressDecode);
		return decompressDecode;
	}
	
	/**
	 *  解压一个压缩文档 到指定位置 
	 * @param zipfile 压缩文件
	 * @param targetDir 解压目录
	 */
	public static void Unzip(String zipfile,String targetDir) {   
		   try {   
		    int BUFFER = 4096; //这里缓冲区我们使用4KB，

		    		   
		    String strEntry; //保存每个zip的条目名称
		    BufferedOutputStream dest = null; //缓冲输出流
		    // A failure to open the archive lands in the outer catch, which only prints the trace,
		    // so the caller gets no sign of it.
		    FileInputStream fis = new FileInputStream(zipfile);
		    ZipInputStream zis = new ZipInputStream( new  
		    	BufferedInputStream(fis));   
		   ZipEntry  entry;
		    while ((entry = zis.getNextEntry()) != null) {
		     try{
		    Log.i("Unzip: ","="+ entry);
		    int count;
		    byte data[] = new byte[BUFFER];
		    strEntry = entry.getName();

		    // targetDir is joined with no separator, so it must end with one: "/sdcard/out/" plus
		    // "a/b.txt" gives /sdcard/out/a/b.txt, while "/sdcard/out" would give
		    // /sdcard/outa/b.txt, which isInsideDir rejects.
		    File entryFile = new File(targetDir+strEntry);
		    // A rejected entry throws into the inner catch, so it is skipped and extraction goes
		    // on with the next entry.
		    if (!isInsideDir(targetDir, entryFile)) {
		      throw new IOException("Entry is outside of the target dir: " + strEntry);
		    }
		    // A directory entry makes its own directory, then still reaches the FileOutputStream
		    // below, which fails on the directory and is skipped by the inner catch.
		    File entryDir = entry.isDirectory() ? entryFile : new File(entryFile.getParent());
		    if(!entryDir.exists()){
		      entryDir.mkdirs();
		    }

		    FileOutputStream fos = new FileOutputStream(entryFile);
		    dest = new BufferedOutputStream(fos, BUFFER);
		    // read returns -1 at the end of the current entry, not of the whole archive, so this
		    // loop copies exactly one entry.
		    while ((count = zis.read(data, 0, BUFFER)) != -1) {
		      dest.write(data, 0, count);
		    }
		    dest.flush();
		    dest.close();
		   }catch(Exception ex){
		    ex.printStackTrace();
		   }
		   }
		   zis.close();   
		   } catch(Exception cwj)   
		   {   
		   cwj.printStackTrace();   
		   }   
		   }   
		 

	    /*** 
	     * 解压文件
	     * @param zipFileName 
	     *            解压文件名 
	     * @param outputDirectory 
	     *            解压文件路径 
	     * @throws IOException 
	     */  
	    @SuppressWarnings("rawtypes")
		public static void unzip(String zipFileName, String outputDirectory)  
	            throws IOException {  
	        ZipFile zipFile = null;  
	        try {  
	            // Any IOException from opening or iterating the archive, or one rethrown for an
	            // entry, reaches the outer catch and is wrapped again, so an entry failure reaches
	            // the caller with the failure prefix twice.
	            zipFile = new ZipFile(zipFileName);  
	            Enumeration e = zipFile.entries();  
	            ZipEntry zipEntry = null;  
	            //创建要解压的目录  
	            File dest = new File(outputDirectory);  
	            // mkdir creates only the last path level, so the parent of outputDirectory must
	            // already exist.
	            if (!dest.exists()) dest.mkdir();  
	            while (e.hasMoreElements()) {  
	                zipEntry = (ZipEntry) e.nextElement();  
	                String entryName = zipEntry.getName();  
	                InputStream in = null;  
	                FileOutputStream out = null;  
	                try {  
	                    File target = new File(outputDirectory + File.separator  
	                            + entryName);  
	                    // Unlike Unzip, a rejected entry here aborts the whole extraction through
	                    // the catch below.
	                    if (!isInsideDir(outputDirectory + File.separator, target)) {  
	                        throw new IOException("Entry is outside of the target dir: " + entryName);  
	                    }  
	                    if (zipEntry.isDirectory()) {  
	                        String name = zipEntry.getName();  
	                        // isDirectory means the name ends with '/', so dropping the last
	                        // character turns "img/" into "img".
	                        name = name.substring(0, name.length() - 1);  
	  
	                        File f = new File(outputDirectory + File.separator  
	                                + name);  
	                        f.mkdir();  
	  
	                    } else {  
	                        // Parents are made for both backslash and slash separators, but each
	                        // mkdir creates only one level, so for "a/b/c.txt" the folder a must
	                        // already exist, for example from an earlier entry.
	                        int index = entryName.lastIndexOf("\\");  
	                        if (index != -1) {  
	                            File df = new File(outputDirectory + File.separator  
	                                    + entryName.substring(0, index));  
	                            df.mkdir();  
	                        }  
	                        index = entryName.lastIndexOf("/");  
	                        if (index != -1) {  
	                            File df = new File(outputDirectory + File.separator  
	                                    + entryName.substring(0, index));  
	                            df.mkdir();  
	                        }  
	  
	                        File f = new File(outputDirectory + File.separator  
	                                + zipEntry.getName());  
	                        if (!f.exists()) f.createNewFile();  
	                        in = zipFile.getInputStream(zipEntry);  
	                        out = new FileOutputStream(f);  
	                        int c;  
	                        byte[] by = new byte[1024];  
	                        while ((c = in.read(by)) != -1) {  
	                            out.write(by, 0, c);  
	                        }  
	                        out.flush();  
	                    }  
	                } catch (IOException ex) {  
	                    ex.printStackTrace();  
	                    throw new IOException("解压失败：" + ex.toString());  
	                } finally {  
	                    // Close failures are swallowed so that they cannot replace the exception
	                    // already in flight.
	                    if (in != null) {  
	                        try {  
	                            in.close();  
	                        } catch (IOException ex) {  
	  
	                        }  
	                    }  
	                    if (out != null) {  
	                        try {  
	                            out.close();  
	                        } catch (IOException ex) {  
	  
	                        }  
	                    }  
	                }  
	            }  
	        } catch (IOException err) {  
	            err.printStackTrace();  
	            throw new IOException("解压失败：" + err.toString());  
	        } finally {  
	            if (zipFile != null) {  
	                try {  
	                    zipFile.close();  
	                } catch (IOException ex) {  
	  
	                }  
	            }  
	        }  
	    }  

	    private static boolean isInsideDir(String baseDir, File file) throws IOException {
	        // An empty base means the current directory; canonical paths resolve "." and ".."
	        // segments before the comparison.
	        String base = new File(baseDir.length() == 0 ? "." : baseDir).getCanonicalPath();
	        String path = file.getCanonicalPath();
	        // The added separator stops a sibling that shares the prefix: with base /data/out,
	        // /data/out/x passes, /data/outside/x fails, and an entry named ../x, which resolves
	        // to /data/x, also fails.
	        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	        return path.equals(base) || path.startsWith(prefix);
	    }
	
}
