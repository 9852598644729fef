package com.privenex.uitasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.privenex.taflib.helpers.LogHelper;

import java.util.List;
import java.util.Locale;

/**
 * Static helpers for locating nodes in an accessibility tree.
 */
public class UiTaskUtil {

    public static String PACKAGE_SYSTEM = "com.android";
    public static String PACKAGE_SETTINGS = "com.android.settings";

    public static void describeNode(int level, AccessibilityNodeInfo child){
        LogHelper.log("describeNode level  " + level);
        LogHelper.log("child getClassName " + child.getClassName());
        LogHelper.log("child getViewIdResourceName " + child.getViewIdResourceName());
        LogHelper.log("child getText " + child.getText());
        LogHelper.log("isClickable " + child.isClickable());
        LogHelper.log("isEnabled " + child.isEnabled());
    }
    /**
     * Returns the first clickable node with this view id and recycles the other matches. The
     * caller owns the result and must recycle it. Returns null when nothing is clickable.
     */
    public static AccessibilityNodeInfo findButtonById(AccessibilityNodeInfo parent, String id){
        AccessibilityNodeInfo button = null;
        for (AccessibilityNodeInfo item : parent.findAccessibilityNodeInfosByViewId(id)) {
            if (button == null && item.isClickable()) {
                button = item;
            } else {
                item.recycle();
            }
        }
        return button;
    }

    /**
     * Same as findButtonById, but for text. findAccessibilityNodeInfosByText matches
     * case-insensitively and by containment, so "OK" also matches "Look".
     */
    public static AccessibilityNodeInfo findButtonByText(AccessibilityNodeInfo parent, String text){
        AccessibilityNodeInfo button = null;
        for (AccessibilityNodeInfo item : parent.findAccessibilityNodeInfosByText(text)) {
            if (button == null && item.isClickable()) {
                button = item;
            } else {
                item.recycle();
            }
        }
        return button;
    }

    /**
     * Takes the first text match, clickable or not, and returns its parent only when that parent
     * is clickable. Otherwise it returns null.
     */
    public static AccessibilityNodeInfo findClickablePanelByChildText(AccessibilityNodeInfo parent, String text){
        AccessibilityNodeInfo buttonParent = null;
        AccessibilityNodeInfo child = null;
        for (AccessibilityNodeInfo item : parent.findAccessibilityNodeInfosByText(text)) {
            if (child == null) {
                child = item;
            } else {
                item.recycle();
            }
        }
        if (child != null) {
            AccessibilityNodeInfo parentWidget = child.getParent();
            if (!parentWidget.isClickable()) {
                parentWidget.recycle();
            }
            else{
                buttonParent = parentWidget;
            }
        }
        return buttonParent;
    }
    /**
     * The class must equal TextView exactly. Subclasses such as Button do not match.
     */
    public static AccessibilityNodeInfo findTextViewByText(AccessibilityNodeInfo parent, String text){
        AccessibilityNodeInfo child = null;
        for (AccessibilityNodeInfo item : parent.findAccessibilityNodeInfosByText(text)) {
            if (child == null && item.getClassName().equals(TextView.class.getName())) {
                child = item;
            } else {
                item.recycle();
            }
        }
        return child;
    }



    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        // The configuration is copied so the context's own configuration is left unchanged.
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }
    /**
     * Looks up a string resource by name inside another installed package. Returns null when that
     * package or the string is not found.
     */
    public static String getString(String id, String applicationPackage ){
        String text = null;
        try {
            PackageManager pm = UiTaskLib.getContext().getPackageManager();
            Resources resForApp = pm.getResourcesForApplication(applicationPackage);
            int identifier = resForApp.getIdentifier(id, "string", applicationPackage);
            text = resForApp.getString(identifier);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            LogHelper.logx(e);
        }

        return text;
    }

    /**
     * Depth-first collection, in tree order, of clickable and enabled nodes whose class name is
     * listed in validClasses.
     */
    public static void searchAllButtons(AccessibilityNodeInfo rootNode, List<AccessibilityNodeInfo> nodes, List<String> validClasses) {
        if (rootNode != null) {
            if (rootNode.isClickable() && rootNode.isEnabled() && validClasses.contains(rootNode.getClassName())) {
                nodes.add(rootNode);
            }
            if (rootNode.getChildCount() > 0) {
                for (int i = 0; i < rootNode.getChildCount(); i++) {
                    searchAllButtons(rootNode.getChild(i), nodes, validClasses);
                }
            }
        }
    }

    /**
     * Returns the parent of the matching clickable node, not the node itself. Children are
     * searched with searchPanelByChildText, so deeper matches need not be clickable.
     */
    public static AccessibilityNodeInfo searchButtonByText(AccessibilityNodeInfo node, String text) {
        AccessibilityNodeInfo resNode;
        if (text.equals(node.getText()) && node.isClickable()) {
            resNode = node.getParent();
        } else {
            if (node.getChildCount() > 0) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    resNode = searchPanelByChildText(node.getChild(i), text);
                    if (resNode != null) {
                        return resNode;
                    }
                }
            }
            resNode = null;
        }
        return resNode;
    }

    /**
     * Returns the first node, depth-first, that is clickable and enabled and whose text is
     * non-null and absent from validTexts. Any other node is descended into.
     */
    public static AccessibilityNodeInfo searchButtonNotHavingText(AccessibilityNodeInfo node, List<String> validTexts) {
        AccessibilityNodeInfo resNode;
        if (node == null) {
            resNode = null;
        } else if (!node.isClickable() || !node.isEnabled() || node.getText() == null || validTexts.contains(node.getText().toString())) {
            if (node.getChildCount() > 0) {
                int i = 0;
                while (i < node.getChildCount()) {
                    resNode = searchButtonNotHavingText(node.getChild(i), validTexts);
                    if (resNode != null) {
                        return resNode;
                    }
                    i++;
                }
            }
            resNode = null;
        } else {
            resNode = node;
        }
        return resNode;
    }
    /**
     * Returns the parent of the first node whose text equals the given text exactly and
     * case-sensitively, searching depth-first.
     */
    public  static AccessibilityNodeInfo searchPanelByChildText(AccessibilityNodeInfo node, String text) {
        AccessibilityNodeInfo resNode;
        if (node == null) {
            // A child that is no longer available comes back as null.
            resNode = null;
        } else if (text.equals(node.getText())) {
            resNode = node.getParent();
        } else {
            if (node.getChildCount() > 0) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    resNode = searchPanelByChildText(node.getChild(i), text);
                    if (resNode != null) {
                        return resNode;
                    }
                }
            }
            resNode = null;
        }
        return resNode;
    }
    public static AccessibilityNodeInfo traverseNode(AccessibilityNodeInfo child){

        return traverseNode(0, child);
    }
    /**
     * Logs every node with its depth. It always returns null, so the whole tree is walked and the
     * method is useful only for its log output.
     */
    public static AccessibilityNodeInfo traverseNode(int level, AccessibilityNodeInfo child){
        AccessibilityNodeInfo node = null;
        if(child == null) return node;


        describeNode(level , child);

        if (child.getChildCount() > 0) {
            ++level;
            for (int i = 0; i < child.getChildCount(); i++) {
                node = traverseNode(level,child.getChild(i));
                if(node != null) return node;
            }
        }
        return node;
    }


}
