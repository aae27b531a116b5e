package com.sydalor.cherysubscription.api;

/**
 * One form field of a request: Function.postRequest sends each as name=value and signs the values.
 */
public class Param {
  public String name;
  public String value;

  public Param(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
