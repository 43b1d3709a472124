/*
 * Holds one shopping-center record as plain mutable properties: location text, coordinates,
 * descriptive copy, counts and a list of BusinessType categories. Every scalar is a String, so
 * callers that need numbers, such as the distance or the coordinates, must parse them themselves.
 * Each setter stores its argument as given and each getter returns the stored reference, with no
 * validation, defaults or copying, so a field that was never set reads as null. toString renders
 * all twenty-three fields in declaration order for logging.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class ShopCenter {
    /**
     * Read and written through getThumbnailUrl and setThumbnailUrl, so the bean property name
     * (thumbnailUrl) differs in case from this field name, which is the label toString prints.
     */
    private String thumbnailurl;
    /**
     * Exposed as the property totalShops through getTotalShops and setTotalShops, while toString
     * labels it totalShop; it is text, so a count such as 12 is held as "12".
     */
    private String totalShop;
    private String distance;
    private String province;
    private String city;
    private String district;
    private String area;
    private String address;

    private String id;
    private String mallName;
    private String mallType;
    private String unitePay;
    /**
     * Latitude and longitude are kept as text rather than numbers; a value such as "31.23" must go
     * through Double.parseDouble before any distance math, and a null or malformed string would
     * fail at that step.
     */
    private String latitude;
    private String longitude;
    private String mallTitle;
    private String description;
    private String description2;
    private String detail;
    private String activity;
    private String businessBrand;
    private String businessMap;
    private String number;
    /**
     * The setter keeps the caller's list itself rather than a copy, so later changes to that list
     * show through getCategory, and passing null clears the categories.
     */
    private List<BusinessType> category;

    public List<BusinessType> getCategory() {
        return category;
    }

    public void setCategory(List<BusinessType> category) {
        this.category = category;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    public void setMallType(String mallType) {
        this.mallType = mallType;
    }

    public void setUnitePay(String unitePay) {
        this.unitePay = unitePay;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMallTitle(String mallTitle) {
        this.mallTitle = mallTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setBusinessBrand(String businessBrand) {
        this.businessBrand = businessBrand;
    }

    public void setBusinessMap(String businessMap) {
        this.businessMap = businessMap;
    }

    public String getId() {
        return id;
    }

    public String getMallName() {
        return mallName;
    }

    public String getMallType() {
        return mallType;
    }

    public String getUnitePay() {
        return unitePay;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMallTitle() {
        return mallTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription2() {
        return description2;
    }

    public String getDetail() {
        return detail;
    }

    public String getActivity() {
        return activity;
    }

    public String getBusinessBrand() {
        return businessBrand;
    }

    public String getBusinessMap() {
        return businessMap;
    }

    public String getThumbnailUrl() {
        return thumbnailurl;
    }

    public String getTotalShops() {
        return totalShop;
    }

    public String getDistance() {
        return distance;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailurl = thumbnailUrl;
    }

    public void setTotalShops(String totalShops) {
        this.totalShop = totalShops;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so an unset mall name prints
        // as mallName='null'. The category list is printed through the list's own toString,
        // wrapped in quotes like the String fields.
        return "ShopCenter{" +
                "thumbnailurl='" + thumbnailurl + '\'' +
                ", totalShop='" + totalShop + '\'' +
                ", distance='" + distance + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", area='" + area + '\'' +
                ", address='" + address + '\'' +
                ", id='" + id + '\'' +
                ", mallName='" + mallName + '\'' +
                ", mallType='" + mallType + '\'' +
                ", unitePay='" + unitePay + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", mallTitle='" + mallTitle + '\'' +
                ", description='" + description + '\'' +
                ", description2='" + description2 + '\'' +
                ", detail='" + detail + '\'' +
                ", activity='" + activity + '\'' +
                ", businessBrand='" + businessBrand + '\'' +
                ", businessMap='" + businessMap + '\'' +
                ", number='" + number + '\'' +
                ", category='" + category + '\'' +
                '}';
    }
}
