/*
 * Tracks a 2D position with a linear Kalman filter on Jama matrices. The constructor fixes the
 * model matrices and seeds P from Q. Each kfFilter call then runs one predict-and-update step,
 * with x in state rows 0–2 and y in rows 3–5. matX and matP carry the estimate between calls, so
 * measurements must arrive in order. Each result is then gated against the last accepted point.
 */
package com.evleria.navi.kalmanfilter;

import Jama.Matrix;

public class KF {
	private int count=0;
	double x1=0;
	double y1=0;
	double Enois=10000;
	double R=10000;
	
	public Matrix matX=new Matrix(6,1);//位置的估计
	public Matrix matP=new Matrix(6,6);//位置估计的精确度
	public Matrix matF=new Matrix(6,6);//状态转移矩阵，上一时刻的状态转移到当前时刻
	public Matrix matQ=new Matrix(6,6);//过程噪声
	public Matrix matH=new Matrix(2,6);//観察矩阵
	public Matrix matR=new Matrix(2,2);//测量偏差
	public Matrix matZ=new Matrix(2,1);//状态的测量值
	
	public Matrix matI;//单位矩阵
	
	public KF()
	{
		int i =0;
		int j =0;
		//初始化matX
		for(i =0;i<matX.getRowDimension();i++){
			for(j =0;j<matX.getColumnDimension();j++){
				matX.set(i, j, 0.0);
			}
		}
		//初始化matF
		for(i=0;i<matF.getRowDimension();i++){
			for(j=0;j<matF.getColumnDimension();j++){
				// Rows 0, 1, 3 and 4 keep their value, and row 0 also adds row 1 and row 3 adds
				// row 4. Rows 2 and 5 are all zero, so those entries are zero after every
				// prediction.
				if(i==j&&(i!=2)&&(i!=5)){
					matF.set(i, j, 1.0);
				}
				else if((i==0&&j==1)||(i==3&&j==4)){
					matF.set(i, j, 1.0);
				}
				else{
					matF.set(i, j, 0.0);
				}
			}
		}
		//初始化matQ
		for(i=0;i<matQ.getRowDimension();i++){
			for(j=0;j<matQ.getColumnDimension();j++){
				if(i==j){
					if(i==0||i==3){
						matQ.set(i, j, Enois/4);
					}
					if(i==1||i==4){
						matQ.set(i, j, Enois);
					}
				}
				else if(((i==0&&j==1)||(i==1&&j==0))||((i==3&&j==4)||((i==4&&j==3)))){
					matQ.set(i, j, Enois/2);
				}
				else{
					matQ.set(i, j, 0.0);
				}
			}
		}
		//初始化matH
		for(i=0;i<matH.getRowDimension();i++){
			for(j=0;j<matH.getColumnDimension();j++){
				// Only rows 0 and 3 are measured: H picks the two position entries out of the
				// state.
				if((i==0&&j==0)||(i==1&&j==3)){
					matH.set(i, j, 1.0);
				}
				else{
					matH.set(i, j, 0.0);
				}
			}
		}
		//初始化matR
		for(i=0;i<matR.getRowDimension();i++){
			for(j=0;j<matR.getColumnDimension();j++){
				if(i==j){
					matR.set(i, j, R);
				}
				else{
					matR.set(i, j, 0.0);
				}
			}
		}
		//初始化matR
		for(i=0;i<matR.getRowDimension();i++){
			for(j=0;j<matR.getColumnDimension();j++){
				if(i==j){
					matR.set(i, j, R);
				}
				else{
					matR.set(i, j, 0.0);
				}
			}
		}
		matP.setMatrix(0,5, 0, 5, matQ);//设置协方差矩阵
		matI = new Matrix(matF.getRowDimension(),matF.getColumnDimension());
		
		for(i=0;i<matI.getRowDimension();i++){
			matI.set(i, i, 1.0);
		}
		matP.setMatrix(0,5, 0, 5, matQ);//设置协方差矩阵

	}
	/*卡尔曼预测*/
	public KFParameter kfFilter(double x,double y)
	{
		int dlon;
		int dlat;
		int m;
		// The first call seeds the position entries and the gate's reference point with the raw
		// measurement, so filtering starts there rather than at zero.
		if(count==0){
			matX.set(0, 0, x);
			matX.set(3, 0, y);
			x1=x;
			y1=y;
		}
		matZ.set(0, 0, x);
		matZ.set(1, 0, y);
		//预测
		Matrix matXPred=matF.times(matX);
		Matrix matPPred=matF.times(matP).times(matF.transpose()).plus(matQ);
		//更新参数
		Matrix matT=matH.times(matPPred).times(matH.transpose()).plus(matR);
		Matrix matK=matPPred.times(matH.transpose()).times(matT.inverse());
		//估计
		Matrix matXUpdate=matXPred.plus(matK.times(matZ.minus(matH.times(matXPred))));
		Matrix matPUpdate=matI.minus(matK.times(matH)).times(matPPred);
		//存储滤波该点的真实状态的估计
		matX.setMatrix(0, 5, 0, 0,matXUpdate);
		matP.setMatrix(0, 5, 0, 5, matPUpdate);
		count++;			
		KFParameter kfResult=new KFParameter();
		double get=matXUpdate.get(0, 0);
		double get1=matXUpdate.get(3, 0);
		// The cast binds before the division, so this is integer division of the truncated
		// distance. For example, |x1-get|=1200 and |y1-get1|=700 give dlon 32 and dlat 21, so m =
		// 32 + 21/2 = 42.
		dlon = (int)Math.abs(x1-get)/37;
		dlat = (int)Math.abs(y1-get1)/33;
		if(dlon>dlat)
			m= dlon+dlat/2;
		else
			m = dlon/2+dlat;
		
		// Above 30 the estimate is accepted and becomes the new reference. Otherwise its position
		// entries are zeroed, which KFTest turns into null.
		if(m>30){
			x1=get;
			y1=get1;
			kfResult.setMatX(matXUpdate);
		}
		else	
		{
			matXUpdate.set(0, 0, 0);
			matXUpdate.set(3, 0, 0);
			kfResult.setMatX(matXUpdate);
		}
		
		return kfResult ;
	}
	
}
