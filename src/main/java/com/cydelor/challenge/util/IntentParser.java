/*
 * Turns a string of the form "#Intent;action=...;component=pkg/cls;i.key=n;end" into an Intent by
 * applying each semicolon-separated part in turn.
 */
package com.cydelor.challenge.util;

import android.content.ComponentName;
import android.content.Intent;

public class IntentParser {

    /**
     * Parts matching no rule are ignored. A component part needs a "/" and an "i." part an "=",
     * and a non-numeric "i." value makes Integer.valueOf throw NumberFormatException.
     */
    public static void applyIntentPart(String part, Intent intent) {
        if (part.equals("#Intent")) {
            // start of intent
            return;
        }

        if (part.equals("end")) {
            // end of input string
            return;
        }

        if (part.startsWith("action=")) {
            String action = part.substring("action=".length());
            intent.setAction(action);
            return;
        }

        if (part.startsWith("component=")) {
            String componentText = part.substring("component=".length());
            String[] split = componentText.split("/");
            ComponentName componentName = new ComponentName(split[0], split[1]);
            intent.setComponent(componentName);
            return;
        }

        if (part.startsWith("i.")) {
            String time = part.substring("i.".length());
            String[] times = time.split("=");
            String key = times[0];
            String value = times[1];
            intent.putExtra(key, Integer.valueOf(value));
            return;
        }
    }

    /**
     * For example "#Intent;action=a.B;i.count=3;end" gives an Intent with action "a.B" and int
     * extra count=3. Input not starting with "#Intent" returns null.
     */
    public static Intent parseIntentUri(String intentUri) {
        // intent(#Intent;XXX;end;), we only care about XXX
        if (intentUri.startsWith("#Intent")) {
            Intent intent = new Intent();
            String[] parts = intentUri.split(";");
            for (String part : parts) {
                applyIntentPart(part, intent);
            }
            return intent;
        }
        return null;
    }
}
