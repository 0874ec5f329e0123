/*
 * Widget variant that adds nothing to BriefWidget's behavior.
 */
package com.github.bravavio.brief

class WideBriefWidget : BriefWidget()
