/*
 * Keeps the ties of one linked set of stones and passes rotation along them, matching stones by
 * position through Stone.eq. DrawTies draws only the ties whose stone1 is the given stone.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;

import java.util.ArrayList;

public class TiesGroup {

	private ArrayList<Tie> list = new ArrayList<Tie>();
	
	public void add(Tie tie){
		list.add(tie);
		tie.init(this);
	}
	
	public void turnAllTiedTo(Stone startStone,int angle,boolean byHint){
		
		boolean wasTurn = true;
		int maxDeep = 8;
		int deep;
		
		Stone currentStone = startStone;
		
		// Walks from stone1 to stone2 for at most 8 passes and stops after a pass that turns
		// nothing; each next stone gets the current angle plus the tie offset, and a tie leading
		// back to the start stone ends the scan.
		for(deep = 0;wasTurn && (deep<maxDeep);deep++){

			int tempAngle = currentStone.angle;
			
			wasTurn = false;
			for(int i=0;i<list.size();i++){ 
			
				Tie tie = list.get(i);
				if(currentStone.eq(tie.stone1)) 
				{
					tempAngle = tempAngle+tie.angle;
					if(tempAngle>=360) 
						tempAngle = tempAngle-360; 						
				
					Stone stone2 = tie.stone2;
					if(stone2.eq(startStone))
						break;
					
					stone2.turnTo(tempAngle,byHint);
				
					currentStone = stone2;
					
					wasTurn = true;
	         	}
		
			}
		
		}
		
	}

	public ArrayList<Tie> getTiedList(Stone stone){

		ArrayList<Tie> res = new ArrayList<Tie>();
		
		for(int i=0;i<list.size();i++){
			
			Tie tie = list.get(i);
			Stone currStone = tie.stone1; 
			if(stone.eq(currStone))
			{
				res.add(tie); 	
			}

		}	
		
		return res;
	}
	
	public void DrawTies(Stone stone,Canvas c){
		
		ArrayList<Tie> list = getTiedList(stone);
		
		for(int i=0;i<list.size();i++){			
			list.get(i).Draw(c); 
		}
		
	}
	
	public boolean IsTheStoneFirst(Stone stone){
		
		// Needs at least one tie, since ArrayList.get throws on an empty list.
		Tie tie = list.get(0);
		
		return stone.eq(tie.stone1);
		
	}
	
}
