package com.cydelor.justshot.templateedit.event

/** Posted when a processed effect picture is chosen; effectPath is its file. */
class TemplateSelectedEvent(val effectPath: String?)
