package com.esri.gw.collaboration;

public interface PeerClient {

  /** A request a peer portal receives from a collaboration participant. */
  class Request {
    private final String url;
    private final String token;

    public Request(String url, String token) {
      this.url = url;
      this.token = token;
    }

    public String getUrl() {
      return url;
    }

    public String getToken() {
      return token;
    }
  }
}
