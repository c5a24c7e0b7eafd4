package com.pridebex.mitan.base

/**
 * Marker for the view side of a screen's MVP pair.
 */
interface IView
