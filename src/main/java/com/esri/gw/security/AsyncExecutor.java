package com.esri.gw.security;

public class AsyncExecutor {
}
