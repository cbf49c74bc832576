/*
 * Holds a UserRepository that is created once, when the module is constructed, so the saved user
 * is loaded at that point.
 */
package app.portal.di

import android.app.Application
import user.repository.UserRepository

class ApplicationModule(application: Application) {
    val userRepository: UserRepository

    init {
        //初始化userRepository
        userRepository = UserRepository()
    }
}
