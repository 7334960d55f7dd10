package com.esri.gw;

public class BaseServlet {
}
