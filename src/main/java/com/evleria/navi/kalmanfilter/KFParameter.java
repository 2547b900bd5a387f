/*
 * Plain holder for three Jama matrices with getters and setters; KF.kfFilter fills only matX, so
 * getMatZ and getMatP return null there.
 */
package com.evleria.navi.kalmanfilter;

import Jama.Matrix;

public class KFParameter {
	private Matrix matZ;
	private Matrix matX;
	private Matrix matP;
	public Matrix getMatZ() {
		return matZ;
	}
	public void setMatZ(Matrix matZ) {
		this.matZ = matZ;
	}
	public Matrix getMatX() {
		return matX;
	}
	public void setMatX(Matrix matX) {
		this.matX = matX;
	}
	public Matrix getMatP() {
		return matP;
	}
	public void setMatP(Matrix matP) {
		this.matP = matP;
	}
	
	

}
