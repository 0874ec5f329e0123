package com.github.bravavio.brief

/** 大型中国大盘组件. */
class LargeChinaStocksBriefWidget : BriefWidget()
