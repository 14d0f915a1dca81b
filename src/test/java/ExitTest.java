/*
 * Takes title option 5 twice: its left soft key returns to the menu; its right soft key reaches
 * state 15, whose right soft key ends the MIDlet.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ExitTest extends GameDriver {
    @Test
    public void exitDialogNoReturnsAndYesShowsMoreGamesWhoseExitEndsTheMIDlet() {
        startAtMenu();
        choose(5);
        assertEquals(14, i("screenState"));
        key(LEFT_SOFT);
        waitForMenu();
        choose(5);
        key(RIGHT_SOFT);
        assertEquals(15, i("screenState"));
        key(RIGHT_SOFT);
        waitForTheEnd();
    }
}
