package com.velvafen.config;

public final class R {

  private R() {}
}
