package com.cydelor.justshot.templateedit.event

/** Posted when the user leaves the processing page without taking a result. */
class TemplateCancelEvent
