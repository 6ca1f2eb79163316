/*
 * Reads theme attributes from XML tags into SkinItem objects and matches SkinItem ids against a
 * view tree. parse opens a compiled XML resource and moves to its first tag. readAttrs sorts one
 * tag's attributes by name into a given item, and updateUi walks the elements list, looking up
 * each item's view under a root.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BadamParser {

    /**
     * Attribute names that readAttrs compares against with an exact string match.
     */
    public static final String TAG_TEXT_COLOR = "themeTextColor";
    public static final String TAG_DRAWABLE = "themeDrawable";
    public static final String TAG_STYLE = "style";
    public static final String TAG_INCLUDE = "include";
    public static final String TAG_ID = "id";
    private List<SkinItem> elements = new ArrayList<>();

    /**
     * Malformed XML or read errors are caught and printed rather than thrown to the caller.
     */
    public void parse(Resources resources, int resId) {
        try {
            XmlResourceParser parser = resources.getXml(resId);
            parser.nextTag();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void readFeed(XmlPullParser parser) {
        try {
            // Loops until an END_TAG event and skips every event that is not a START_TAG.
            while (parser.next() != XmlResourceParser.END_TAG) {
                if (parser.getEventType() != XmlResourceParser.START_TAG) {
                    continue;
                }
                parser.getName();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The two theme attributes are stored on the item under their own names, and style is handed
     * to readStyle. Id and include are passed over, and every attribute, matched or not, is logged
     * at debug level.
     */
    private void readAttrs(XmlPullParser parser, SkinItem item) throws XmlPullParserException, IOException {
        AttributeSet set = Xml.asAttributeSet(parser);
        int attributeCount = set.getAttributeCount();
        String attrName;
        String attrValue;
        for (int i = 0; i < attributeCount; i++) {
            attrName = set.getAttributeName(i);
            attrValue = set.getAttributeValue(i);
            switch (attrName) {
                case TAG_ID:
                    break;
                case TAG_TEXT_COLOR:
                    item.addAttr(attrName, attrValue);
                    break;
                case TAG_DRAWABLE:
                    item.addAttr(attrName, attrValue);
                    break;
                case TAG_INCLUDE:

                    break;

                case TAG_STYLE:
                    readStyle(parser, item);
                    break;
            }
            Logger.debug("%s=%s", set.getAttributeName(i), set.getAttributeValue(i));
        }

    }

    private void readStyle(XmlPullParser parser, SkinItem item) throws XmlPullParserException, IOException {

    }

    private void readInclude(XmlPullParser parser) throws XmlPullParserException, IOException {
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
    }

    public void updateUi(View root) {
        for (SkinItem skinItem : elements) {
            // Items whose id has no matching view under root are skipped.
            View child = root.findViewById(skinItem.getId());
            if (child == null) {
                continue;
            }

        }
    }
}
