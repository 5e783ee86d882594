/*
 * MIDlet entry point. startApp shows SplashCanvas, which later calls initGame and then resumeGame.
 * Pause and destroy call into Resources.gameCanvas when it exists.
 */
import javax.microedition.midlet.MIDlet;

 public class GloftSTTH extends MIDlet {       
 	public final void startApp(){new SplashCanvas(this).start(); }
 	public final void pauseApp() { if(Resources.gameCanvas!=null) Resources.gameCanvas.loadImage(); notifyPaused(); }
 	public final void destroyApp(boolean unconditional) {if(Resources.gameCanvas!=null) Resources.gameCanvas.update(); notifyDestroyed();}   
	public void initGame() { 
		Resources.app = this;
		new Resources();
    }
    
    public void resumeGame() { if(Resources.gameCanvas!=null)Resources.gameCanvas.start();}
}
