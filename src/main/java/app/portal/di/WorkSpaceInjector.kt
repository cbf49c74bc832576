/*
 * Declares the injection entry point for WorkSpaceFragment, exposed through AppComponent.
 */
package app.portal.di

import com.rallevex.portalmobile.ui.fragment.WorkSpaceFragment

interface WorkSpaceInjector {
    fun injectWorkSpaceFragment(workSpaceFragment: WorkSpaceFragment)
}
