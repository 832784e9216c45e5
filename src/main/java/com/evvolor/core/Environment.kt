/*
 * Deployment environments. getByName upper-cases a name and maps it to a constant, with null
 * giving PRODUCTION. The other helpers read Core's current setting.
 */
package com.evvolor.core

enum class Environment {
    PRODUCTION, STAGING, DEV;

    companion object {
        fun getByName(name:String?): Environment {
           return name?.uppercase()?.let { valueOf(it) } ?: PRODUCTION
        }
        fun getEnvironment() = Core.getInstance().environment
        fun isProduction(): Boolean {
            return getEnvironment() == PRODUCTION
        }
    }
}
