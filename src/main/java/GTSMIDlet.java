import javax.microedition.midlet.MIDlet;

/**
 * Entry point; the constructor builds the single game controller and the lifecycle callbacks
 * forward to it.
 */
public class GTSMIDlet extends MIDlet {
	
	static public GTSMIDlet instance;
	
	static private GameCanvas controller; 		//游戏模块的控制器
	
	public GTSMIDlet()
	{
		instance = this;
		// The controller exists before startApp runs, so startApp and pauseApp can call it without
		// a null check.
		controller = new GameCanvas();
	}
	
	protected void startApp(){
		controller.resume();
	}
	
	protected void pauseApp(){
		controller.pause();
	}
	
	protected void destroyApp(boolean unconditional){
		// clearDisplay runs before notifyDestroyed, so the display is released while the MIDlet is still
		// alive.
		GameCanvas.clearDisplay();
		
		notifyDestroyed();
	}
	
}
