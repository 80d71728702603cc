/*
 * Work that can be tried again; Request implements it so that a retry resubmits it while attempts
 * remain.
 */
package com.belsavik.core.platform;

public interface Retriable {
   public void retry();
   
 }
