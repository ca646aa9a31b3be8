// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): the UI languages; each keeps the font set for it.
package com.netease.mpay.oversea;

public enum GameLanguage {
    EN, ZH_CN, ZH_HK, ZH_TW, PT, RU, DE, ES, FR, HI, IN, JA, KO, TH, VI, TR, AR;

    private String fontPath;

    public String getLanguage() { return name(); }

    public void setFontPath(String path) { fontPath = path; }

    @Override
    public String toString() { return name() + (fontPath == null || fontPath.isEmpty() ? "" : "(" + fontPath + ")"); }
}
