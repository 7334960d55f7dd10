/*
 * Keeps no state; every call to generateSuggestion ends in UnsupportedOperationException.
 */
package com.esri.gw.aiservices.suggestions;

public class SuggestionManagerAIService {

  public void generateSuggestion(GenerateSuggestionRequest request, Object argument) {
    throw new UnsupportedOperationException("generateSuggestion");
  }
}
