/*
 * Builds spinner rows from the dictionary's language ids and maps a chosen row position back to a
 * Dictionary.Language. Both methods index the same Dictionary.getLanguages() list, so row order
 * and position lookup stay aligned. A Hebrew result is resolved to a male or female variant from
 * the user's gender.
 */
package com.evvolor.app.settings.language;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.dictionary.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class LanguageHelper {

	public static List<SpinnerItem> getData(){
		List<Integer> languagesIds = Dictionary.getLanguages();
		List<SpinnerItem> data = new ArrayList<>();
		if (languagesIds != null) {
			for (int languageId : languagesIds) {
				SpinnerItem item = new SpinnerItem();
				// An id outside 1 to 5 still adds an item, with no name or image set, so positions
				// keep matching the id list.
				switch (languageId) {
					case 1:
						item.setName(Dictionary.get("Hebrew_label"));
						item.setImage(R.drawable.ic_he);
						break;
					case 2:
						item.setName(Dictionary.get("English_label"));
						item.setImage(R.drawable.ic_en);
						break;
					case 3:
						item.setName(Dictionary.get("German_label"));
						item.setImage(R.drawable.ic_en);
						break;
					case 4:
						item.setName(Dictionary.get("Portuguese_label"));
						item.setImage(R.drawable.ic_pt);
						break;
					case 5:
						item.setName(Dictionary.get("Dutch_label"));
						item.setImage(R.drawable.ic_nl);
						break;
				}
				data.add(item);
			}
		}
		return data;

	}


	public static Dictionary.Language getLanguageByPosition(int position) {

		List<Integer> languagesIds = Dictionary.getLanguages();

		// English is the fallback when the position is past the list, e.g. position 3 with three
		// ids.
		Dictionary.Language language = Dictionary.Language.ENGLISH;
		if (languagesIds != null) {
			if (position < languagesIds.size())
				language = Dictionary.Language.findById(languagesIds.get(position));
		} else
			switch (position) {
				// With no id list, only positions 0 and 1 are mapped; any other position keeps the
				// English default.
				case 0:
					language = Dictionary.Language.ENGLISH;
					break;
				case 1:
					language = Dictionary.Language.HEBREW;
					break;
			}

		// Applies whether HEBREW came from findById or from the fallback switch: gender 2 gives
		// HEBREW_FEMALE, every other value HEBREW_MALE.
		if (language == Dictionary.Language.HEBREW)
		    if(UserEvvolor.getInstance().getGender() == 2)
                language = Dictionary.Language.HEBREW_FEMALE;
            else
                language = Dictionary.Language.HEBREW_MALE;

		return language;
	}
}
