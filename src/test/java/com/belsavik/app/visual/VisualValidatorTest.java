/*
 * Builds validators from one ticket and checks that generate(1) gives the same colours whether or
 * not generate(0) ran first on that validator. Running an earlier step must not change what a
 * later one yields.
 */
package com.belsavik.app.visual;

import static org.junit.Assert.assertArrayEquals;

import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisualValidatorTest {

    @Test
    public void alternateColoursFollowNormalOnesOnTheSameValidator() {
        Settings2 ticket = Services.settingsProvider.getSettings("{\"id\":\"TICKET-0042\",\"visval\":[{\"starts\":0,"
                + "\"seed\":[0,17,34,51,68,85,102,119,136,153,170,187,204,221,238,255]}]}");
        VisualValidator validator = new VisualValidator(ticket);

        validator.generate(0);
        assertArrayEquals(new VisualValidator(ticket).generate(1).getArray("colors"),
                validator.generate(1).getArray("colors"));
    }
}
