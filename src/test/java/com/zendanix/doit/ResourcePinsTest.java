/*
 * Reads src/main/res/values/public.xml relative to the working directory. For each matched public
 * entry, it checks that the hex id resolves in the app's resources to the same entry name and
 * type. At least 35 entries must match, so a file that stops matching the pattern cannot pass with
 * zero checks.
 */
package com.zendanix.doit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The literal ids of the other-version classes resolve to the resources public.xml names. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinsTest {

    @Test
    public void eachLiteralIdResolvesToItsNamedResource() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), StandardCharsets.UTF_8);
        // Attributes must appear in the order type, name, id, in double quotes. Any other entry is
        // neither matched nor counted.
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int pins = 0;
        for (; m.find(); pins++) {
            // Parsed as a long and then cast, so an id with the top bit set is kept as a negative
            // int instead of making Integer.parseInt throw.
            int id = (int) Long.parseLong(m.group(3), 16);
            assertEquals(m.group(2), res.getResourceEntryName(id));
            assertEquals(m.group(1), res.getResourceTypeName(id));
        }
        assertTrue(pins >= 35);
    }
}
