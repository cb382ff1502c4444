// Stand-in for the Baidu map SDK 2.x: a suggestion search's names.
package com.baidu.mapapi.search;

import java.util.List;

public class MKSuggestionResult {
	private List<MKSuggestionInfo> suggestions;

	MKSuggestionResult(List<MKSuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public int getSuggestionNum() {
		return suggestions.size();
	}

	public MKSuggestionInfo getSuggestion(int i) {
		return suggestions.get(i);
	}
}
