/*
 * Picks a language-specific variant of a string or layout resource by appending "_" plus a
 * language suffix to the resource's name and looking that name up. When no such variant exists it
 * falls back to the original id. The suffix is captured once in the constructor, and both public
 * methods share the same name lookup and pickId fallback.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.content.Context;
import android.text.TextUtils;

/*
 * 根据当前语言解析本地化资源
 */
public class LocalizedResolver {
    private Context context;
    private String language;

    public LocalizedResolver(Context context) {
        this.context = context;
        // Read once, so a later change to PaySdkFacade.channel does not affect an existing
        // resolver.
        this.language = PaySdkFacade.channel;
    }

    /*
     * 根据当前语言选择相关的字符串资源
     */
    public String getLocalizedString(int id) {
        if (this.language.isEmpty())
            return getResourceString(id);
        // getResourceName returns the fully qualified "package:type/entry" name, which
        // getIdentifier also accepts; with suffix en, a string named title is looked up as
        // title_en.
        String localizedName = getResourceName2(id) + "_" + language;
        int localizedId = getStringId(localizedName);
        int pickedId = pickId(id, localizedId);
        return getResourceString(pickedId);
    }

    /*
     * 根据当前语言选择相关的布局资源
     */
    public int getLayoutId(int id) {
        // Unlike getLocalizedString, layouts also stay unchanged for a "zh" suffix, not only for
        // an empty one.
        if (!isLocalized())
            return id;
        String resourceName = getResourceName2(id);
        String localizedName = resourceName + "_" + language;
        int localizedId = getIdentifier2("layout", localizedName);
        int pickedId = pickId(id, localizedId);
        return pickedId;
    }

    // the following are wrapper functions of Android Context class

    private String getResourceString(int id) {
        return context.getString(id);
    }

    private int getStringId(String resourceName) {
        return getIdentifier2("string", resourceName);
    }

    private String getResourceName2(int id) {
        String name = context.getResources().getResourceName(id);
        return name;
    }

    private int getIdentifier2(String resourceType, String resourceName) {
        int id = context.getResources().getIdentifier(
                resourceName, resourceType, context.getPackageName());
        return id;
    }

    private int pickId(int originId, int localizedId) {
        // getIdentifier returns 0 when no resource of that name exists, so a missing variant falls
        // back to the original id.
        if (localizedId == 0) {
            return originId;
        }
        return localizedId;
    }

    private boolean isLocalized() {
        return !TextUtils.isEmpty(language) && !"zh".equals(language);
    }
}
