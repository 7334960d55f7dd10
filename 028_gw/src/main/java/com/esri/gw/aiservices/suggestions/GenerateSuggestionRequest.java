/*
 * Carries the inputs for one suggestion-generation run: the item, account, requesting user, three
 * flags choosing which kinds of information to generate, two JSON strings, a token, language and
 * number/date format settings, a job and a referer. Callers fill a Builder through chained setters
 * and call build, which copies every Builder field into a new request, and the request then
 * exposes them only through getters. A separate static flag, set to true when the class is loaded,
 * is shared by all requests.
 */
package com.esri.gw.aiservices.suggestions;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWUser;
import com.esri.gw.jobs.GWJob;

public class GenerateSuggestionRequest {
   private GWItem item;
   private GWAccount account;
   private GWUser reqUser;
   private boolean generateItemInformation;
   private boolean generateLayerInformation;
   private boolean generateFieldInformation;
   private String contextFilterJsonString;
   private String layerDefinitionsJsonString;
   private String token;
   private String language;
   private String numberAndDateFormat;
   private GWJob job;
   private String referer;
   /**
    * Class-wide rather than per request: it starts false by default and the static initializer
    * flips it to true, so it reads false afterwards only if setInitialized(false) is called.
    */
   private static boolean initialized;

   /**
    * Private so requests come only from Builder.build. Each field is copied, so later setter calls
    * on the same Builder do not change a request already built, though object fields such as item
    * or job still refer to the same instances.
    */
   private GenerateSuggestionRequest(Builder builder) {
      this.item = builder.item;
      this.account = builder.account;
      this.reqUser = builder.reqUser;
      this.generateItemInformation = builder.generateItemInformation;
      this.generateLayerInformation = builder.generateLayerInformation;
      this.generateFieldInformation = builder.generateFieldInformation;
      this.contextFilterJsonString = builder.contextFilterJsonString;
      this.layerDefinitionsJsonString = builder.layerDefinitionsJsonString;
      this.token = builder.token;
      this.language = builder.language;
      this.numberAndDateFormat = builder.numberAndDateFormat;
      this.job = builder.job;
      this.referer = builder.referer;
   }

   public GWItem getItem() {
      return this.item;
   }

   public GWAccount getAccount() {
      return this.account;
   }

   public GWUser getReqUser() {
      return this.reqUser;
   }

   public boolean isGenerateItemInformation() {
      return this.generateItemInformation;
   }

   public boolean isGenerateLayerInformation() {
      return this.generateLayerInformation;
   }

   public boolean isGenerateFieldInformation() {
      return this.generateFieldInformation;
   }

   public String getContextFilterJsonString() {
      return this.contextFilterJsonString;
   }

   public String getLayerDefinitionsJsonString() {
      return this.layerDefinitionsJsonString;
   }

   public String getToken() {
      return this.token;
   }

   public String getLanguage() {
      return this.language;
   }

   public String getNumberAndDateFormat() {
      return this.numberAndDateFormat;
   }

   public GWJob getJob() {
      return this.job;
   }

   public String getReferer() {
      return this.referer;
   }

   /**
    * Returns a new empty Builder on each call, so separate builders never share values.
    */
   public static Builder builder() {
      return new Builder();
   }

   public static void setInitialized(boolean initialized) {
      GenerateSuggestionRequest.initialized = initialized;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   /**
    * Plain negation of isInitialized, for callers that test the opposite condition.
    */
   public static boolean isUninitialized() {
      return !isInitialized();
   }

   static {
      // Runs once when the class is initialized, before any other class can call the static
      // methods, so the first isInitialized read returns true.
      if (!isInitialized()) {
         setInitialized(true);
      }

   }

   /**
    * Mutable and not validated: any field left unset stays at its default, null for objects and
    * false for the three flags, and every setter returns this so calls chain in any order, with a
    * repeated setter keeping the last value.
    */
   public static class Builder {
      private GWItem item;
      private GWAccount account;
      private GWUser reqUser;
      private boolean generateItemInformation;
      private boolean generateLayerInformation;
      private boolean generateFieldInformation;
      private String contextFilterJsonString;
      private String layerDefinitionsJsonString;
      private String token;
      private String language;
      private String numberAndDateFormat;
      private GWJob job;
      private String referer;

      public Builder setItem(GWItem item) {
         this.item = item;
         return this;
      }

      public Builder setAccount(GWAccount account) {
         this.account = account;
         return this;
      }

      public Builder setReqUser(GWUser reqUser) {
         this.reqUser = reqUser;
         return this;
      }

      public Builder setGenerateItemInformation(boolean generateItemInformation) {
         this.generateItemInformation = generateItemInformation;
         return this;
      }

      public Builder setGenerateLayerInformation(boolean generateLayerInformation) {
         this.generateLayerInformation = generateLayerInformation;
         return this;
      }

      public Builder setGenerateFieldInformation(boolean generateFieldInformation) {
         this.generateFieldInformation = generateFieldInformation;
         return this;
      }

      public Builder setContextFilterJsonString(String contextFilterJsonString) {
         this.contextFilterJsonString = contextFilterJsonString;
         return this;
      }

      public Builder setLayerDefinitionsJsonString(String layerDefinitionsJsonString) {
         this.layerDefinitionsJsonString = layerDefinitionsJsonString;
         return this;
      }

      public Builder setToken(String token) {
         this.token = token;
         return this;
      }

      public Builder setLanguage(String language) {
         this.language = language;
         return this;
      }

      public Builder setNumberAndDateFormat(String numberAndDateFormat) {
         this.numberAndDateFormat = numberAndDateFormat;
         return this;
      }

      public Builder setJob(GWJob job) {
         this.job = job;
         return this;
      }

      public Builder setReferer(String referer) {
         this.referer = referer;
         return this;
      }

      /**
       * Can be called more than once, and each call yields a separate request holding a snapshot
       * of the Builder's current values.
       */
      public GenerateSuggestionRequest build() {
         return new GenerateSuggestionRequest(this);
      }
   }
}
