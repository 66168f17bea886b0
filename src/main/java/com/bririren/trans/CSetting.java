package com.bririren.trans;

import java.net.URL;

public class CSetting {

    /**
     * The root of the trans server's web application, where HOME_FILE is served:
     * http://host:8080/EPB_TRANS_EPBROWSER/services/Patch gives http://host:8080/EPB_TRANS_EPBROWSER/
     */
    public String fGet_Home_URL(String sTransURL) throws Exception {
        URL url = new URL(sTransURL);
        String sContext = url.getPath().split("/")[1];
        return new URL(url, "/" + sContext + "/").toString();
    }
}
