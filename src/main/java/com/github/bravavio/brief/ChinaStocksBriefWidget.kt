package com.github.bravavio.brief

/** 中国大盘组件. */
class ChinaStocksBriefWidget : BriefWidget()
