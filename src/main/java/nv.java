import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the one ShootGame and shows it; destroyApp ends the game
 * loop.
 */
public final class nv
extends MIDlet {
    static nv app;
    private ShootGame game;

    public nv() {
        app = this;
    }

    protected final void startApp() {
        if (this.game == null) {
            this.game = new ShootGame(this);
        }
        Display.getDisplay(this).setCurrent(this.game);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        if (this.game != null) {
            this.game.appRunning = false;
        }
    }
}
