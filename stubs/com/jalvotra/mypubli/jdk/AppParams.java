// Stand-in for the maker's ads and app-parameters service com.jalvotra.mypubli (not served by any
// reachable registry): keeps the settings it is given locally, never asks for an upgrade or a new
// package, and opens store pages and addresses with ordinary ACTION_VIEW intents.
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class AppParams {

    private static final String ACTION_INIT_PUBLICITAT = "INIT_PUBLICITAT";

    private final Activity activity;
    private final String packageName;
    private final Map<String, String> params = new TreeMap<String, String>();
    private int bannerNetwork = 0;
    private int showPolicies = 0;
    private String developer = "";
    private LinearLayout surface = null;

    public AppParams(Activity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    public void setDefaultBannerNetwork(int network) {
        bannerNetwork = network;
    }

    public int getBannerNetwork() {
        return bannerNetwork;
    }

    public void setDeveloper(String developer) {
        this.developer = developer == null ? "" : developer;
    }

    public void setSurface(LinearLayout surface) {
        this.surface = surface;
    }

    public void setShowPolicies(int showPolicies) {
        this.showPolicies = showPolicies;
    }

    public boolean getShowPolicies() {
        return showPolicies == 1;
    }

    /** Tells the activity (when it is a PubliInterface) that it can set up its advertising. */
    public void init() {
        if (activity instanceof PubliInterface) {
            ((PubliInterface) activity).onHandle(this, ACTION_INIT_PUBLICITAT, null);
        }
    }

    /** Nothing to fetch: the settings are the ones given locally. */
    public void initPublicitat() {
    }

    public boolean getNeedUpgrade() {
        return false;
    }

    public boolean getNeedNewPackage() {
        return false;
    }

    public String getNewPackage() {
        return packageName;
    }

    public void setParam(String key, String value) {
        if (key != null) params.put(key, value == null ? "" : value);
    }

    /** The value set for key, or "" when none was. */
    public String getParam(String key) {
        String v = key == null ? null : params.get(key);
        return v == null ? "" : v;
    }

    public void openPackage(String pkg) {
        view("https://play.google.com/store/apps/details?id=" + pkg);
    }

    public void openUrl(String url) {
        view(url);
    }

    /** Opens the developer's page in the store. */
    public void showNotyxApps() {
        String name;
        try {
            name = URLEncoder.encode(developer, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            name = developer;
        }
        view("https://play.google.com/store/apps/developer?id=" + name);
    }

    /** Shows the current settings and parameters in a dialog. */
    public void showVariables() {
        if (activity == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("package: ").append(packageName).append('\n');
        sb.append("version: ").append(getAppVersionName()).append('\n');
        sb.append("developer: ").append(developer).append('\n');
        sb.append("bannerNetwork: ").append(bannerNetwork).append('\n');
        sb.append("showPolicies: ").append(getShowPolicies()).append('\n');
        sb.append("surface: ").append(surface != null).append('\n');
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        new AlertDialog.Builder(activity)
                .setTitle("Variables")
                .setMessage(sb.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The package's versionName, or "" when it cannot be read. */
    public String getAppVersionName() {
        if (activity == null || packageName == null) return "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    public void destroy() {
        params.clear();
        surface = null;
    }

    private void view(String url) {
        if (activity == null || url == null) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException ex) {
            // No app can show the address (ActivityNotFoundException): nothing to open
        }
    }
}
