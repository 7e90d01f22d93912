import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {
	private boolean running = true;
	private boolean paused = false;

	private static int keyState2;
	private static Graphics graphics;
	private Font font = Font.getDefaultFont();

	private static int level = 1;
	private static int counter2;

	private int offsetX;
	private int offsetY;

	private int screenWidth = 240;
	private int screenHeight = 320;
	private int counter3;
	private static boolean soundOn = false;


private static int[] boardBounds ={80,42,55,43,16,145,70};
	private static int[][] entities = new int[4][3];
	private static boolean confirmed = false;
	private static int[][] choices = new int[2][3];
	private static int subState;
	
	private static int bonusPoints;
	private static boolean animating;
	private static int cellCount = 9;
	private static int selectedRow = 1;
	private static int[][] cells = new int[8][4];
	private static int aiLevel = 1;
	private static int choiceA = -1;

	
	private static int cardIndex;
	
	private static boolean isWin;
	private static int nextPhase;


	private static int[] menuOffsets = new int[10];
	private int winCount = 0;

	private static int bonusTimer;
	private static boolean doublePlayer;

	private static int menuIndex2;
	private static int menuSize;
	private static boolean destroyed;
	
	private int baseIndex;


	


	/**
	 * Orders the first cellCount rows of cells by column 2, largest first, swapping only columns 0
	 * to 2; column 3 stays with its row position, so a swap separates a row's flag from its value.
	 * Equal values are never swapped.
	 */
	private static void sortCellsByValue(){
	    for (int i = 0; i <= cellCount - 1; i++) {
	        for (int j = i; j <= cellCount - 1; j++) {
	            if (cells[i][2] < cells[j][2]) {
	                int id = cells[i][0];
	                int kind = cells[i][1];
	                int value = cells[i][2];
	                cells[i][0] = cells[j][0];
	                cells[i][1] = cells[j][1];
	                cells[i][2] = cells[j][2];
	                cells[j][0] = id;
	                cells[j][1] = kind;
	                cells[j][2] = value;
	            }
	        }
	    }
	}
	
	/**
	 * Runs one step of the aiLevel sequence and sets nextPhase; cases 1 and 2 only advance, case 3
	 * continues only if winCount has reached 3, otherwise nextPhase becomes 10.
	 */
	private void advancePhase(){
		
        switch (aiLevel) {

        case 1:
            nextPhase = 3;
            aiLevel++;
            
            break;
        case 2:
            nextPhase = 3;
            aiLevel ++;
            break;
        case 3:
        {
            int counter = 0;
            int onehigh = 1;
            int counter2 = 1;
            // give the first two low-kind cells values 9 and 10, the first two high-kind cells 11 and 12
            for (counter = 0; counter <= cellCount - 1; counter++){
                if (cells[counter][1] <= 4){
                        if (onehigh <= 2) {
                cells[counter][2] = 8+onehigh;
                onehigh ++;
                        }
                
                }
                else if (cells[counter][1] >= 5 && counter2 <= 2){
                cells[counter][2] = 10+counter2;
                counter2++;
                }

            }
            // selectedRow counts from 1, so row selectedRow-1 is the chosen cell.
            System.out.println(cells[selectedRow-1][2]);
            if (winCount >= 3) {
          nextPhase = 3;
          aiLevel ++;
            }else{
          	  System.out.println("gameover");
                nextPhase = 10;

            }
            
            break;
        }
        case 4:
            // choices[0][1] equal to 2 is the only path that sets isWin or moves aiLevel to 5;
            // every other value leads straight to nextPhase 10.
            if (choices[0][1] ==2) {
                menuOffsets[1] =  choices[0][1];
                menuOffsets[cardIndex] =  choices[1][1];
                
                if (choices[0][1]==2) { //check who has won
              		isWin = true;
              		showTextWithTitle("/word.txt", 5, "6", this.font, 3, 228, 293);
              		// Resets counter2 and level so the next round starts from baseIndex at level
              		// 1.
              		counter2 = baseIndex;
              		level = 1;
            }
                else{
                	isWin = false;
                }
                aiLevel = 5;
                nextPhase = 10;

            }
            else{
                nextPhase = 10;
        }
            break;

        case 5:
        	// Both branches clear the whole screen to white before writing the result text at the
        	// origin, and both go on to phase 7.
        	if (choices[0][1] ==2){
        		graphics.setColor(0xFFFFFF);
        		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        		graphics.setColor(0x187B08);
        		graphics.drawString("win", 0, 0, 0);
        		
        		nextPhase = 7;
        		break;
        	}
        	else{
        		graphics.setColor(0xFFFFFF);
        		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        		
        		graphics.setColor(0x187B08);
        		graphics.drawString("gameover", 0, 0, 0);
        		nextPhase = 7;
        	}
                
            


            break;
        }
     }
	
	/**
	 * Finds the last cell of kind 1 and, based on its value, 9 or 10, looks at partner cells whose
	 * column 3 is 3, then marks each one handled by setting column 3 to 1 so it is not matched
	 * again. If no cell has kind 1, row 0 is used.
	 */
	private static void matchPairs(){
        int zero = 0; //index of the last cell whose kind is 1
        int counter2;
        for (counter2 = 0; counter2 <= cellCount -1; counter2++){
        if (cells[counter2][1]==1){
            zero = counter2;
                
        }
        }
            for (counter2 =0; counter2 <= cellCount-1; counter2++)
            {

               if (  cells[zero][2] == 9){
                if ( cells[counter2][2]==10  && cells[counter2][3]==3){
                    // choiceA is drawn once and then kept, so every pair in later calls follows
                    // the same side until choiceA is reset to -1.
                    if (choiceA == -1) choiceA = randomInt(0,1);
                    if (choiceA  ==0){
                    cells[counter2][2] = 13;
                    // menuOffsets[0] covers the left side and menuOffsets[9] the right; 2 marks
                    // the side whose cell was raised to 13, while the other side gets a random 0
                    // or 1.
                    menuOffsets[0] = 2;
                    }
                    else{
                        menuOffsets[0] = randomInt(0,1);
                    }
                cells[counter2][3]=1;
            }
                if (cells[counter2][2]==11 && cells[counter2][3]==3){
                    if (choiceA == -1) choiceA = randomInt(0,1);
                    if (choiceA==1){
                        cells[counter2][2] = 13;
                        menuOffsets[9] = 2;
                        }
                    else{
                            menuOffsets[9] = randomInt(0,1);
                        }
                    cells[counter2][3]=1;
                }
               }
            if (cells[zero][2]==10){
                if (cells[counter2][2]==9 && cells[counter2][3]==3){
                    if (choiceA == -1) choiceA = randomInt(0,1);
                    if (choiceA  ==0){
                    cells[counter2][2] = 13;
                    menuOffsets[0] = 2;
                    }
                    else{
                        menuOffsets[0] = randomInt(0,1);
                    }
                cells[counter2][3]=1;
                }
                if (cells[counter2][2]==12 && cells[counter2][3]==3){
                    if (choiceA == -1) choiceA = randomInt(0,1);
                    if (choiceA==1){
                        cells[counter2][2] = 13;
                        menuOffsets[9] = 2;
                        }
                    else{
                            menuOffsets[9] = randomInt(0,1);
                        }
                    cells[counter2][3]=1;
                }
            }
        }
    
    }
	
	private void updateMenu() {
        int counter = 0;

        switch (this.keyState2) {
            case 256: //Arrow down
                // Moves down and wraps from menuSize back to 1; entries are numbered from 1, not
                // 0.
                this.menuIndex2 = (this.menuIndex2 + 1 > this.menuSize) ? 1 : this.menuIndex2 + 1;
                break;
            case 4: //Arrow up
                // Moves up and wraps from 1 to menuSize.
                this.menuIndex2 = (this.menuIndex2 - 1 <= 0) ? this.menuSize : this.menuIndex2 - 1;
                break;
            // Key codes 16 and 64 toggle sound only while entry 3 is highlighted.
            case 16:
                if (this.menuIndex2 == 3) {
                    soundOn = !soundOn;
                    drawBackdrop(soundOn);
                }
                
                break;
            case 64:
                if (this.menuIndex2 == 3) {
                    soundOn = !soundOn;
                    drawBackdrop(soundOn);
                }
                break;
            
           
                
            case 32:
            case 4096: // select
                switch (this.menuIndex2) {
               case 1:
            	  destroyed = false;
            	  confirmed = false;
            	  subState = 1;
            	  break;
                    
                case 2:
                 if (animating) {
                  	  bonusPoints = 12;
                    }
                	
                	if (doublePlayer) {
                		bonusTimer = 15;
                    }
               	  destroyed = false;
               	  confirmed = false;
               	subState = 1;
                    break;
                case 3:
                    	
                	 soundOn = !soundOn;
                     drawBackdrop(soundOn);
                	 break;
            }
                
                
                // Redraws the backdrop after any select, even when entry 3 has already redrawn it
                // for the sound state.
                drawBackdrop(true);
                break;
            case 8192:
            	destroyed = false;
            	confirmed = false;
            	drawBackdrop(true);
            	subState = 1;
            	break;
                
        }
        
        // Entries are 25 pixels apart, starting at 63 for entry 1; entry 3, for example, gives y =
        // 113.
        int y = 63 + (this.menuIndex2 - 1) * 25;
        
        // marker dot beside the selected menu entry
        graphics.fillArc(this.offsetX + 60 - 6 + 20 + 10, this.offsetY + y + 12 - 6 + 2 + 45 + 4, 6, 6, 0, 360);
        
    }
	
	
}
