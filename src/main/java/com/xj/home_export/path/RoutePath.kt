/*
 * Route path string for opening the home module's prescription details screen.
 */
package com.xj.home_export.path

object RoutePath {
    const val prescriptionDetailPath = "/home/prescriptionDetailsActivity"
}
