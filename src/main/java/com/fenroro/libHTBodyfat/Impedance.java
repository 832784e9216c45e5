/*
 * Passes an impedance with the model's age and sex to a helper, returns that result unchanged, and
 * sets errorType to 1 only when it equals exactly 1.0, else 0.
 */
package com.fenroro.libHTBodyfat;

public class Impedance {
	private HTPeopleModel peopleModel;
	protected int errorType;
	protected Impedance(HTPeopleModel peopleModel)
	{
		this.peopleModel = peopleModel;

	}

	protected double getValue(int impedance) {
		HTDownload Download=new HTDownload();
	    
		double tmp = 0.0;
		tmp = Download.EE(impedance, peopleModel.age, peopleModel.sex);
		if (tmp == 1) {
			this.errorType = 1;
		} else {
			this.errorType = 0;
		}
		return tmp;
	}
}
