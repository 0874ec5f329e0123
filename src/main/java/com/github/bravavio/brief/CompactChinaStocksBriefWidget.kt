package com.github.bravavio.brief

/** 紧凑型中国大盘组件. */
class CompactChinaStocksBriefWidget : BriefWidget()
