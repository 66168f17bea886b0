/*
 * Checks that fGet_Home_URL keeps only the first path segment of the service URL, dropping
 * services/Patch.
 */
package com.bririren.trans;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CSettingTest {

    @Test
    void homeURLIsTheWebApplicationRoot() throws Exception {
        assertEquals("http://host:8080/EPB_TRANS_EPBROWSER/",
            new CSetting().fGet_Home_URL("http://host:8080/EPB_TRANS_EPBROWSER/services/Patch"));
    }
}
