package com.cydelor.justshot.templateedit.event

/** Posted when the processing page has finished and the template flow closes. */
class TemplateFinishEvent
