/*
 * Maps turn angles and roundabout directions to rows of a fixed 45-row table of integer pairs.
 * GetVoiceData is the only lookup into the table; GetTurnInfo and GetRoundAboutVoiceID pick a row
 * number and read through it.
 */
package com.evleria.navi.data.dataprocessing;

public class TurnDataInfo{
	/**
	 * Rows 31 to 44 hold 0 in the first column. GetVoiceData returns the row array itself, so a
	 * caller that writes into a result changes the table for every later caller.
	 */
	static int[][] TurnData = new int[45][2];

	static{

		TurnData[0][0] = 20;	TurnData[0][1] = 1;					
		TurnData[1][0] = 51;	TurnData[1][1] = 8;					
		TurnData[2][0] = 49;	TurnData[2][1] = 6;					
		TurnData[3][0] = 45;	TurnData[3][1] = 2;					
		TurnData[4][0] = 47;	TurnData[4][1] = 4;					
		TurnData[5][0] = 44;	TurnData[5][1] = 1;					
		TurnData[6][0] = 48;	TurnData[6][1] = 5;					
		TurnData[7][0] = 46;	TurnData[7][1] = 3;					
		TurnData[8][0] = 54;	TurnData[8][1] = 4;					
		TurnData[9][0] = 53;	TurnData[9][1] = 5;					
		TurnData[10][0] = 16;	TurnData[10][1] = 9;					
		TurnData[11][0] = 17;	TurnData[11][1] = 10;					
		TurnData[12][0] = 6;	TurnData[12][1] = 1;					
		TurnData[13][0] = 57;	TurnData[13][1] = 1;					
		TurnData[14][0] = 8;	TurnData[14][1] = 1;					
		TurnData[15][0] = 9;	TurnData[15][1] = 1;					
		TurnData[16][0] = 59;	TurnData[16][1] = 1;					
		TurnData[17][0] = 10;	TurnData[17][1] = 1;					
		TurnData[18][0] = 1;	TurnData[18][1] = 1;					
		TurnData[19][0] = 2;	TurnData[19][1] = 1;					
		TurnData[20][0] = 61;	TurnData[20][1] = 1;					
		TurnData[21][0] = 241;	TurnData[21][1] = 29;
		TurnData[22][0] = 242;	TurnData[22][1] = 29;
		TurnData[23][0] = 243;	TurnData[23][1] = 29;
		TurnData[24][0] = 244;	TurnData[24][1] = 29;
		TurnData[25][0] = 245;	TurnData[25][1] = 29;
		TurnData[26][0] = 246;	TurnData[26][1] = 29;
		TurnData[27][0] = 247;	TurnData[27][1] = 29;
		TurnData[28][0] = 248;	TurnData[28][1] = 29;
		TurnData[29][0] = 50;	TurnData[29][1] = 7;
		
		TurnData[30][0] = 231;	TurnData[30][1] = 1;

		TurnData[31][0] = 0;	TurnData[31][1] = 1;
		TurnData[32][0] = 0;	TurnData[32][1] = 1;
		TurnData[33][0] = 0;	TurnData[33][1] = 1;
		TurnData[34][0] = 0;	TurnData[34][1] = 1;
		TurnData[35][0] = 0;	TurnData[35][1] = 1;
		TurnData[36][0] = 0;	TurnData[36][1] = 1;
		TurnData[37][0] = 0;	TurnData[37][1] = 1;
		TurnData[38][0] = 0;	TurnData[38][1] = 1;
		TurnData[39][0] = 0;	TurnData[39][1] = 1;
		TurnData[40][0] = 0;	TurnData[40][1] = 1;
		TurnData[41][0] = 0;	TurnData[41][1] = 1;
		TurnData[42][0] = 0;	TurnData[42][1] = 1;
		TurnData[43][0] = 0;	TurnData[43][1] = 1;
		TurnData[44][0] = 0;	TurnData[44][1] = 1;
	}


	
	/**
	 * Divides as a double and truncates toward zero into sectors 0 to 15, then picks a row. For
	 * example, 100 gives 4.44, which is sector 4 and row 3. Angles above -22.5 and below 22.5 fall
	 * in sector 0. Angles of 360 or more, or of -22.5 or less, hit the default, which returns a
	 * new array rather than a table row.
	 */
	public static int[] GetTurnInfo(int iAngle){
		int[] VoiceData;
		// angle split into 22.5 degree sectors
		int iDirection = (int)((iAngle / 22.5) );
		
		switch(iDirection){
		case 0:
		case 15:
			VoiceData = GetVoiceData(1);
		break;
		case 1:
			VoiceData = GetVoiceData(2);
		break;
		case 2:
		case 3:
		case 4:
		case 5:
			VoiceData = GetVoiceData(3);
		break;
		case 6:
			VoiceData = GetVoiceData(4);
		break;
		case 7:
		case 8:
			VoiceData = GetVoiceData(5);
		break;
		case 9:
			VoiceData = GetVoiceData(6);
		break;
		case 10:
		case 11:
		case 12:
		case 13:
			VoiceData = GetVoiceData(7);
		break;
		case 14:
			VoiceData = GetVoiceData(29);
		break;
		
		default:
			VoiceData = new int[]{20,1}; 
		}

		return VoiceData;
	}
	
	/**
	 * Starts from row 21 and overrides it for Direction 45 to 51, each of which maps to one of
	 * rows 22 to 28. For example, 47 selects row 26 and returns its first element, 246. Any other
	 * value returns the first element of row 21.
	 */
	public static int GetRoundAboutVoiceID(int Direction){
		int[] VoiceData = GetVoiceData(21);

		if (Direction == 45)
			VoiceData = GetVoiceData(22);
		else if (Direction == 46)
			VoiceData = GetVoiceData(23);
		else if (Direction == 47)
			VoiceData = GetVoiceData(26);
		else if (Direction == 48)
			VoiceData = GetVoiceData(27);
		else if (Direction == 49)
			VoiceData = GetVoiceData(24);
		else if (Direction == 50)
			VoiceData = GetVoiceData(25);
		else if (Direction == 51)
			VoiceData = GetVoiceData(28);

		return VoiceData[0];
	}
	
	/**
	 * Returns null for an index outside 0 to 44. The callers in this class only pass row numbers
	 * inside that range.
	 */
	public static int[] GetVoiceData(int nID){
		int[] pVoiceInfo = null;
		if (nID >= 0 && 45 > nID)
			pVoiceInfo = TurnData[nID];
		return pVoiceInfo;
	}
}
