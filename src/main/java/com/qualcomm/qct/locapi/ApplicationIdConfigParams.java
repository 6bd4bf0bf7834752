/*
 * Carries an application's name, provider and version, with two validity flags, as a LocIOControl
 * built with OPERATION_UNDEFINED. The getters and setters only store and return values, and no
 * setter changes a flag, so callers must set appVersionValid and appIdValid themselves.
 */
package com.qualcomm.qct.locapi;

public class ApplicationIdConfigParams extends LocIOControl
{
   public ApplicationIdConfigParams()
   {
      super(OPERATION_UNDEFINED);
   }

   public String getAppName()
   {
      return this.appName;
   }
   public void setAppName(String appName)
   {
      this.appName = appName;
   }

   public String getAppProvider()
   {
      return this.appProvider;
   }
   public void setAppProvider(String appProvider)
   {
      this.appProvider = appProvider;
   }

   public String getAppVersion()
   {
      return this.appVersion;
   }
   public void setAppVersion(String appVersion)
   {
      this.appVersion = appVersion;
   }

   public boolean isAppVersionValid()
   {
      return this.appVersionValid;
   }
   public void setAppVersionValid(boolean appVersionValid)
   {
      this.appVersionValid = appVersionValid;
   }

   public boolean isAppIdValid()
   {
      return this.appIdValid;
   }
   public void setAppIdValid(boolean appIdValid)
   {
      this.appIdValid = appIdValid;
   }

   /**
    * The strings stay null and the flags false until their setters are called.
    */
   protected String appName;
   protected String appProvider;
   protected String appVersion;
   protected boolean appVersionValid;
   protected boolean appIdValid;

}
