package com.esri.gw.aiservices.suggestions;

public class SuggestionManagerAIService {

  public void generateSuggestion(GenerateSuggestionRequest v0, Object v1) {
  }
}
