/*
 * Holds one process-wide set of helpers, built from the Context passed to the first getInstance
 * call. The constructor wires PropertyManager into PersistanceManager together with the shared
 * GsonParser, so JSON persistence and raw preferences use the same store. The other helpers take
 * the context directly. Callers get helpers through the getters instead of constructing their own.
 */
package com.lordanex.global;

import android.content.Context;

public class GlobalServices {
    private static GlobalServices instance;
    private PropertyManager propertyManager;
    private Context mContext;
    private GsonParser gsonParser = new GsonParser();
    private PersistanceManager persistanceManager;
    private RequestManager requestManager;
    private SecurityService securityService = new SecurityService();
    private ServiceScheduler serviceScheduler;
    private NotificationService notificationService;

    /**
     * Synchronized so that concurrent first calls build only one instance; the context argument of
     * any later call is ignored.
     */
    public static synchronized GlobalServices getInstance(Context context)  {
        if (instance == null) {
            instance = new GlobalServices(context);
        }
        return instance;
    }

    /**
     * Order matters for PersistanceManager, which needs propertyManager built first.
     */
    private GlobalServices (Context context) {
        propertyManager = new PropertyManager(context);
        requestManager = new RequestManager(context);
        persistanceManager = new PersistanceManager(context, gsonParser, propertyManager);
        serviceScheduler = new ServiceScheduler(context);
        notificationService = new NotificationService(context);
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public Context getmContext() {
        return  mContext;
    }

    public GsonParser getGsonParser() {
        return gsonParser;
    }

    public PersistanceManager getPersistanceManager() {
        return persistanceManager;
    }

    public ServiceScheduler getServiceScheduler() {
        return serviceScheduler;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public SecurityService getSecurityService() {
        return  securityService;
    }

    public PropertyManager getPropertyManager() {
        return propertyManager;
    }
}
