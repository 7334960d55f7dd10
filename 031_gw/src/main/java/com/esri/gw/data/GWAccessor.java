package com.esri.gw.data;

import java.io.Serializable;

/**
 * Maintains information about who is accessing - the user and client application
 *
 */
public class GWAccessor implements Serializable {
   private static final long serialVersionUID = 1L;

   private GWUser user;
   private GWRegisteredApp app;
   
   /**
    * Constructor
    * 
    * @param user Represents the user
    * @param app Represents the registered application
    */
   public GWAccessor(GWUser user, GWRegisteredApp app){
      this.user = user;
      this.app = app;
   }
   
   /**
    * @return Represents the user
    */
   public GWUser getUser(){
      return this.user;
   }

   /**
    * @return Represents the registered application
    */
   public GWRegisteredApp getApp(){
      return this.app;
   }

  private boolean apiKey;

  public boolean isApiKey() {
    return apiKey;
  }

   /** An accessor acting for the user; apiKey tells whether the user's access came with an API key. */
   public GWAccessor(GWUser user, GWRegisteredApp app, boolean apiKey) {
      this(user, app);
      this.apiKey = apiKey;
   }
}
