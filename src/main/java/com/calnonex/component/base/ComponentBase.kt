package com.calnonex.component.base

/**
 * Common type of component callbacks and of the older component interfaces.
 */
interface ComponentBase
