# Level 1: the first fight. Floor top y 288 (feet 287); tiles are 24 px.
# Left of the start (x 1750): crystals, a rage orb, an HP orb and a power-up, then a werewolf, an
# eagle and a skeleton, far enough apart that each wakes only when the hero walks up to it.
# Right of the start: room to walk and jump, a crouch tunnel (roof rows 8-9, 48 px headroom), a
# checkpoint, a fatal pit, a one-way platform, a low wall, the level end.
MAP = dict(w=146, h=14, areas=[
    (0, 0, 12, 115, 13), (0, 120, 12, 145, 13),   # floor, broken by the pit at columns 116-119
    (0, 100, 8, 107, 9),                          # tunnel roof over columns 100-107 (x 2400-2591)
    (8, 124, 8, 128, 8),                          # one-way platform (x 2976-3095, top y 192)
    (0, 132, 10, 133, 11),                        # low wall, two tiles high (x 3168-3215)
])

LEVEL = dict(
    title='The first fight', map=MAP,
    actors=[
        (0, (0x68, 0, 1750, 287), []),               # hero
        (2, (0x29, 0, 800, 287), [20, 0, 0, 0]),     # werewolf: hp, target, renascence, jump type
        (3, (0x29, 0, 420, 150), [10, 0, 0]),        # eagle: hp, target, unused
        (19, (0x29, 0, 100, 287), [20, 0, 0, 0, 1]),  # skeleton: hp, target, -, -, weapon 1 = bone
        (20, (0x28, 0, 1590, 280), [50]),            # big crystal
        (20, (0x28, 10, 1560, 280), [10]),           # small crystal
        (20, (0x28, 5, 1500, 280), [50]),            # rage orb (full)
        (20, (0x28, 3, 1450, 280), [50]),            # HP orb (full)
        (20, (0x28, 8, 1300, 280), [50]),            # power-up: max HP and rage +10
        (14, (0x20, 1, 2700, 287), []),              # checkpoint
        (14, (0x20, 4, 3400, 287), []),              # level end
    ],
    texts=['Monsters roam the shore. Fight your way to the end of the road.', 'Press 5 to attack.'])
