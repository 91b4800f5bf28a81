package com.heytap.msp.ipc.bridge;

// A candidate package that the selector and filter interfaces work on; PackageInfo is built on it.
public class u6cc
{
}
