/*
 * Large generic brief widget; update defaults it to 250 by 220 dp.
 */
package com.github.bravavio.brief

class LargeBriefWidget : BriefWidget()
