package com.netease.ntunisdk.example;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: mvn -q -Pstart test -Dcalls=src/example/calls.txt. Sets the game's config
 * (src/example/config.json), creates the plug-ins, then runs the calls file and prints every result.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The plug-ins the game packs, the main channel first. */
    static final String[] PLUGINS = {
            // the main login and pay channel
            "com.netease.ntunisdk.SdkNeteaseGlobal",
            // ad networks
            "com.netease.ntunisdk.SdkVungleAd",
            "com.netease.ntunisdk.SdkUnityAd",
            "com.netease.ntunisdk.SdkMintegralAd",
            // AdMob
            "com.netease.ntunisdk.SdkAdMob",
            // AppLovin, ironSource, Audience Network
            "com.netease.ntunisdk.SdkApplovinAd",
            "com.netease.ntunisdk.SdkIronSrc",
            "com.netease.ntunisdk.SdkFbAdNetwork",
            // consent
            "com.netease.ntunisdk.SdkConsentManager",
            // child protection
            "com.netease.ntunisdk.SdkOverseaChildProtection",
            // GM bridge, TikTok
            "com.netease.ntunisdk.Sdkgmbridge",
            "com.netease.ntunisdk.SdkTikTok",
            "com.netease.permissionkit.SdkPermissionKit",
    };

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out::println);
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/example/config.json"))));
        host.load(config, PLUGINS);
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "src/example/calls.txt")));
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
            }
            host.call(line);
        }
    }
}
