package glnk.client;

/**
 * Stand-in for the glnk SDK's LAN search listener.
 */
public interface OnLanSearchListener {
    void onSearched(String gid, String ip);

    void onSearched2(String gid, String ip);

    void onSearchFinish();
}
