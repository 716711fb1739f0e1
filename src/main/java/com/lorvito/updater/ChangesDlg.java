/*
 * Shows a release-notes dialog titled with the version. The text is rendered as HTML only when it
 * contains a link or a <br> tag, and as plain text otherwise. After show, the message view gets
 * LinkMovementMethod so links in it respond to taps; the lookup comes after show so that the view
 * can be found.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ChangesDlg
{
    private static final String Tag = "ChangesDlg";

    public static void create_changes_dlg(Context cn, Activity act, int app_icon, int block_id, String version, String text)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(cn);
        builder.setTitle(cn.getString(R.string.version_cap)+" "+version);

        if(text.contains("<a href") || text.contains("<br>"))
        {
            builder.setMessage(Html.fromHtml(text));
        }
        else
        {
            builder.setMessage(text);
        }
        builder.setPositiveButton(R.string.close, null);
        AlertDialog dlg = builder.create();
        dlg.show();
        TextView textView = (TextView) dlg.findViewById(android.R.id.message);
        if(textView!=null)
        {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
