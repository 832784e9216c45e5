/*
 * Feeds kg, the model's weight and its type to a helper, then passes the result through the
 * model's overflow check with bounds 5 and 75.
 */
package com.fenroro.libHTBodyfat;

public class Bodyfat {
	private HTPeopleModel peopleModel;
	protected Bodyfat(HTPeopleModel peopleModel)
	{
		this.peopleModel = peopleModel;

	}

	protected double getValue(double kg) {
		HTDownload Download=new HTDownload();
	    
		double fat=Download.CC(kg,peopleModel.weight,peopleModel.peopleType);
		fat = peopleModel.checkValueOverflow(fat, 5, 75);
		return fat;
	}
}
