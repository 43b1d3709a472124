// Part of the stand-in for the app's backend server (see BackendServer): about, common questions, inviter.
package com.selbevik.ihg.server;

/**
 * Endpoints of this area: getAbout, getCommonQuestionList, getCommonQuestionById,
 * submitInvitorMobile (the about-and-settings job); the seed holds "about" and "commonQuestions".
 */
public class InfoEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
    }
}
