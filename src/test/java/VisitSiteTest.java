/*
 * Records every message the headless host shows, then takes title option 2 twice: the right soft
 * key returns to the menu; the left soft key ends the MIDlet and hands the url to the platform.
 */
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;

public class VisitSiteTest extends GameDriver {
    @Test
    public void visitSiteBackReturnsAndYesHandsTheUrlToThePlatformAndEnds() {
        // The headless host answers platformRequest with a message naming the url.
        Vector<String> messages = new Vector<>();
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        startAtMenu();
        choose(2);
        assertEquals(13, i("screenState"));
        key(RIGHT_SOFT);
        waitForMenu();
        choose(2);
        key(LEFT_SOFT);
        waitForTheEnd();
        waitFor("the url request", 5, () -> messages.toString().contains("http://publisher.example/go"));
    }
}
