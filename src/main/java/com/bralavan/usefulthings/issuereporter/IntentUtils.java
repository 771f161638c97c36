/*
 * Builds a plain-text email from a ReportMail's address, subject, body and additional text, and
 * hands it to the system as a share intent launched from the given context.
 */
package com.bralavan.usefulthings.issuereporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ShareCompat;

public class IntentUtils {

    /**
     * The context is cast to Activity, so a non-Activity context fails with a ClassCastException.
     */
    public static void sendMail(Context activity, ReportMail reportMail) {
        Intent send = ShareCompat.IntentBuilder.from((Activity) activity)
                .addEmailTo(reportMail.getEmail())
                .setSubject(reportMail.getSubject())
                .setText(reportMail.getBody() + "\n" + reportMail.getAdditional())
                .setType("text/plain")
                .getIntent();

        activity.startActivity(send);
    }

}
