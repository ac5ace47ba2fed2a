# Frisian soldiers: axe thrower, rusher, jumper, then their leader (boss bar) between way points.
MAP = dict(w=70, h=14, areas=[(0, 0, 12, 69, 13), (8, 50, 7, 56, 7)])

LEVEL = dict(
    title='The Frisian camp', map=MAP,
    actors=[
        (0, (0x68, 0, 96, 287), []),                      # 0 hero
        (32, (0x22, 0, 1160, 287), []),                   # 1 way point (never active)
        (32, (0x22, 0, 1250, 167), []),                   # 2 way point on the platform
        (32, (0x22, 0, 1500, 287), []),                   # 3 way point
        (44, (0x29, 0, 420, 287), [20, 0, 1, 2, 3]),      # 4 Frisian: hp, type 0 axe, way points
        (44, (0x29, 0, 700, 287), [20, 1, 1, 2, 3]),      # 5 type 1 rush
        (44, (0x29, 0, 980, 287), [20, 2, 1, 2, 3]),      # 6 type 2 jump
        (44, (0x29, 0, 1400, 287), [40, 3, 1, 2, 3]),     # 7 type 3 leader (boss)
        (14, (0x20, 4, 1640, 287), []),                   # 8 level end
    ],
    texts=['The Frisians hold the camp.', 'Their leader waits behind them.'])
