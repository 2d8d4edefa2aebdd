/*
 * Decodes a version reply carried as JSON text. The bytes are read with the platform charset and
 * cut after the first closing brace. The AppCom, SolCom, ReleaseTime and HDVersion strings are
 * then copied into public fields.
 */
package app.protocol;

import org.json.JSONObject;

public class VersionInfo {
    public String appCom;
    public String solCom;
    public String releaseTime;
    public String hdVersion;
    private String rawJson;

    /**
     * Every exception is caught and printed, so fields that were not reached stay null.
     */
    public VersionInfo(byte[] data) throws Exception {
        try {
            rawJson = new String(data);

            // Bytes after the first '}' are dropped, which also cuts off a nested object. With no
            // '}', indexOf gives -1, substring(0, 0) is empty, and JSONObject rejects it.
            rawJson = rawJson.substring(0,rawJson.indexOf("}")+1);
            JSONObject json = new JSONObject(rawJson);
            appCom = json.getString("AppCom");
            solCom = json.getString("SolCom");
            releaseTime = json.getString("ReleaseTime");
            hdVersion = json.getString("HDVersion");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "_TLV_V_VERSIONSTR{" +
                "appCom='" + appCom + '\'' +
                ", solCom='" + solCom + '\'' +
                ", releaseTime='" + releaseTime + '\'' +
                ", hdVersion='" + hdVersion + '\'' +
                '}';
    }
}
